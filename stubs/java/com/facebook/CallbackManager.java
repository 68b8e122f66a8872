// Stand-in for the Facebook SDK's CallbackManager: hands activity results to the SDK;
// the stand-in's sign-in dialog never goes through an activity result, so it takes none.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
