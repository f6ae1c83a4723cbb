/*
 * Here only a permission that is missing from the manifest counts as denied forever. The library
 * instead counts a refused permission for which the system no longer shows a rationale.
 */
package cn.bertsir.zbar.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the QR-scanner library's PermissionUtils: checks the given permissions (a
 * permission group stands for its permissions) for the app and reports the granted or the denied
 * ones. Permissions that the app's manifest does not ask for can never be granted: they are
 * reported as denied forever. When some are denied and the system says a reason should be shown,
 * the rationale listener is asked first; again(true) asks the system for them once more (the
 * answer comes to the activity) before the report.
 */
public class PermissionUtils {

    private static final String TAG = "PermissionUtils";

    private static final int REQUEST_CODE = 0x5045;
    private static final String GROUP_STORAGE = "android.permission-group.STORAGE";

    private final Activity activity;
    private final Set<String> permissions = new LinkedHashSet<>();
    private OnRationaleListener rationaleListener;
    private FullCallback callback;

    private PermissionUtils(Activity activity, String... permissions) {
        this.activity = activity;
        for (String permission : permissions) {
            if (GROUP_STORAGE.equals(permission)) {
                this.permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                this.permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                this.permissions.add(permission);
            }
        }
    }

    public static PermissionUtils permission(Activity activity, String... permissions) {
        return new PermissionUtils(activity, permissions);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        rationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        final List<String> denied = deniedPermissions();
        if (!denied.isEmpty() && rationaleListener != null && shouldShowRationale(denied)) {
            rationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                @Override
                public void again(boolean again) {
                    if (again) {
                        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
                    }
                    // requestPermissions only opens the system prompt, so this report runs before
                    // the user answers and lists what was denied until then. The library waits for
                    // the answer and reports that.
                    report(deniedPermissions());
                }
            });
            return;
        }
        // Denied permissions that need no rationale are reported without ever asking the system.
        // The library requests them and reports the user's answer.
        report(denied);
    }

    private List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private boolean shouldShowRationale(List<String> denied) {
        for (String permission : denied) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private void report(List<String> denied) {
        Log.d(TAG, "denied: " + denied);
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions));
            return;
        }
        List<String> requested = requestedInManifest();
        List<String> deniedForever = new ArrayList<>();
        for (String permission : denied) {
            if (!requested.contains(permission)) {
                deniedForever.add(permission);
            }
        }
        callback.onDenied(deniedForever, denied);
    }

    private List<String> requestedInManifest() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "package not found", e);
        }
        return Collections.emptyList();
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
