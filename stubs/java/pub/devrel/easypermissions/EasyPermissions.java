// Stand-in for EasyPermissions (pub.devrel:easypermissions) on the support library; Java so callbacks may take List or MutableList.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * There is no early return when all perms are already held, as the library has; the system
     * request then answers granted at once.
     */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms) {
        boolean explain = false;
        for (String perm : perms) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        Runnable request = new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(activity, perms, requestCode);
            }
        };
        ask(activity, explain, rationale, request);
    }

    public static void requestPermissions(final Fragment fragment, String rationale, final int requestCode, final String... perms) {
        boolean explain = false;
        for (String perm : perms) {
            explain |= fragment.shouldShowRequestPermissionRationale(perm);
        }
        Runnable request = new Runnable() {
            @Override
            public void run() {
                fragment.requestPermissions(perms, requestCode);
            }
        };
        ask(fragment.getActivity(), explain, rationale, request);
    }

    /** Shows the rationale first when the system says it should be explained, then requests. */
    private static void ask(Activity activity, boolean explain, String rationale, final Runnable request) {
        if (!explain) {
            request.run();
            return;
        }
        // Only an OK button and not cancelable, while the library's rationale dialog also has a
        // cancel button that reports the permissions denied without asking.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> request.run())
                .show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann == null || ann.value() != requestCode) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("cannot run " + method, e);
                }
            }
        }
    }
}
