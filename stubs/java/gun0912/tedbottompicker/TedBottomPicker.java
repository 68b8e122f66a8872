// Stand-in for TedBottomPicker: lists the pictures in the device's public Pictures
// folder in a plain dialog and reports the one chosen.
package gun0912.tedbottompicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class TedBottomPicker {

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    public interface OnErrorListener {
        void onError(String message);
    }

    public static class Builder {

        private final Context context;
        private OnImageSelectedListener onImageSelectedListener;
        private OnErrorListener onErrorListener;
        private boolean showTitle = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            this.onImageSelectedListener = listener;
            return this;
        }

        public Builder setOnErrorListener(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Builder showTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public TedBottomPicker create() {
            return new TedBottomPicker(this);
        }
    }

    private final Builder builder;

    private TedBottomPicker(Builder builder) {
        this.builder = builder;
    }

    public void show(FragmentManager fm) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File[] pictures = dir == null ? null : dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                return file.isFile()
                        && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
            }
        });
        if (pictures == null || pictures.length == 0) {
            if (builder.onErrorListener != null) {
                builder.onErrorListener.onError("No hay fotos en el dispositivo");
            }
            return;
        }
        Arrays.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        String[] names = new String[pictures.length];
        for (int i = 0; i < pictures.length; i++) {
            names[i] = pictures[i].getName();
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (builder.onImageSelectedListener != null) {
                            builder.onImageSelectedListener.onImageSelected(Uri.fromFile(pictures[which]));
                        }
                    }
                });
        if (builder.showTitle) {
            dialog.setTitle("Seleccione una foto");
        }
        dialog.show();
    }
}
