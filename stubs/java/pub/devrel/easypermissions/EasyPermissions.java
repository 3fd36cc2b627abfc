// Stand-in for EasyPermissions 1.x (pub.devrel.easypermissions.EasyPermissions), written from the app's calls:
// real runtime checks and requests, callbacks on the result, then the @AfterPermissionGranted method by reflection.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EasyPermissions {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private EasyPermissions() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // A null context gives false here, where EasyPermissions throws IllegalArgumentException.
        if (context == null) return false;
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void requestPermissions(final Activity host, String rationale, final int requestCode, final String... perms) {
        boolean explain = false;
        for (String p : perms) explain |= ActivityCompat.shouldShowRequestPermissionRationale(host, p);
        ask(host, host, explain, rationale, requestCode, perms, () -> ActivityCompat.requestPermissions(host, perms, requestCode));
    }

    public static void requestPermissions(final Fragment host, String rationale, final int requestCode, final String... perms) {
        boolean explain = false;
        for (String p : perms) explain |= host.shouldShowRequestPermissionRationale(p);
        ask(host.getActivity(), host, explain, rationale, requestCode, perms, () -> host.requestPermissions(perms, requestCode));
    }

    /** Shows the rationale first when the system says so; declining it reports every permission as denied. */
    private static void ask(Context context, final Object host, boolean explain, String rationale, final int requestCode,
                            final String[] perms, final Runnable request) {
        if (!explain || context == null) {
            request.run();
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> request.run())
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    int[] denied = new int[perms.length];
                    Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                    onRequestPermissionsResult(requestCode, perms, denied, host);
                })
                .show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
                if (!granted.isEmpty()) callbacks.onPermissionsGranted(requestCode, granted);
                if (!denied.isEmpty()) callbacks.onPermissionsDenied(requestCode, denied);
            }
            if (!granted.isEmpty() && denied.isEmpty()) runAnnotatedMethods(receiver, requestCode);
        }
    }

    /** Invokes the receiver's methods marked @AfterPermissionGranted(requestCode), private ones included. */
    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) break;
            for (Method m : c.getDeclaredMethods()) {
                AfterPermissionGranted ann = m.getAnnotation(AfterPermissionGranted.class);
                if (ann == null || ann.value() != requestCode) continue;
                // Only the argument count is checked, where EasyPermissions also rejects a method
                // that returns a value.
                if (m.getParameterTypes().length != 0) {
                    throw new IllegalStateException("@AfterPermissionGranted method " + m.getName() + " must take no arguments");
                }
                try {
                    m.setAccessible(true);
                    m.invoke(receiver);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
