// Stand-in for the Facebook SDK's AccessToken: carries the profile typed in the
// stand-in sign-in dialog (name, e-mail) and a user id derived from the e-mail.
package com.facebook;

import java.util.Locale;

public class AccessToken {

    private final String name;
    private final String email;
    private final String userId;

    public AccessToken(String name, String email) {
        this.name = name;
        this.email = email;
        // Same e-mail, same id: an unsigned number from the e-mail's hash.
        this.userId = Long.toString(email.trim().toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL);
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }

    /**
     * Package-private here, but public in the Facebook SDK.
     */
    String getUserId() {
        return userId;
    }
}
