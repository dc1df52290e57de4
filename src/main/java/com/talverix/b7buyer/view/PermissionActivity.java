/*
 * Asks for a set of runtime permissions and reports the outcome through onPermissionGranted or
 * onPermissionDenied, which by default only log. checkPermissions stores the request code,
 * settings code and permission array, then either reports success at once or requests the ones
 * still missing, and onRequestPermissionsResult handles the answer. A refusal still counts as
 * granted when coarse location was denied but AppSession already holds a location and an address;
 * otherwise a dialog offers quit or the app's settings page. Returning from settings re-runs
 * checkPermissions with the stored values.
 */
package com.talverix.b7buyer.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {
    private final String LOG_TAG = "MPermissions";
    /**
     * Used only until checkPermissions replaces it with the caller's code.
     */
    private int permissionRequestCode = 153;
    private int settingsRequestCode;
    private String[] pendingPermissions;

    /**
     * 请求获取权限
     */
    public void checkPermissions(String[] permissions, int userRequestCode, int settingsRequestCode) {
        // These are stored so onRequestPermissionsResult, the settings dialog and onActivityResult
        // can reuse them; checkPermissions must have run before the settings page is opened.
        this.permissionRequestCode = userRequestCode;
        this.settingsRequestCode = settingsRequestCode;
        pendingPermissions = permissions;

        //已经获取权限
        if (hasPermissions(permissions)) {
            onPermissionGranted(this.permissionRequestCode);
        } else {
            //没有获取权限,尝试获取权限
            List<String> deniedPermissions = getDeniedPermissions(permissions);
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), permissionRequestCode);
        }
    }

    /**
     * 判断是否获取到权限
     *
     * @return true 获取到权限,false 没有获取到权限
     */
    private boolean hasPermissions(String[] permissions) {
        // Below Android M permissions are granted at install time, so the check returns true
        // without querying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取待获取的权限列表
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is asked for again when it is not granted or when the system says a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;

    }

    /**
     * 请求权限的回调函数
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only answers to this class's own request code are handled; other codes go only to the
        // superclass.
        if (requestCode == permissionRequestCode) {

            if (allGranted(grantResults)) {
                //全部请求到权限
                onPermissionGranted(permissionRequestCode);
            } else {

                int index = indexOfCoarseLocation(permissions);
                //没有获权,判断在本地是否有地址
                if (!(index > -1 && index < grantResults.length && grantResults[index] == PackageManager.PERMISSION_DENIED && !StringUtils.isEmpty(AppSession.getLocation()) && !StringUtils.isEmpty(AppSession.getString("address", "")))) {
                    showSettingsDialog();
                } else {
                    onPermissionGranted(permissionRequestCode);
                }
            }
        }
    }

    //返回粗略定位权限的下标，找不到返回-1
    private int indexOfCoarseLocation(String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) return i;
        }
        return -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode - settingsRequestCode) {
            // Re-checks only when the returning request code equals settingsRequestCode, the
            // code Settings is opened with.
            case 0:
                //从设置界面返回的界面,重新发起判断是否获取到对应的权限
                checkPermissions(pendingPermissions, permissionRequestCode, settingsRequestCode);
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否请求到所有权限
     *
     * @return false 没有全部获取到权限,true 全部获取到权限
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 展示没有获取到权限的提示
     */
    private void showSettingsDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.main_mine_help));
        builder.setMessage(getString(R.string.main_mine_string_help_text));

        builder.setNegativeButton(getString(R.string.main_mine_quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPermissionDenied(permissionRequestCode);
            }
        });
        builder.setPositiveButton(getString(R.string.main_mine_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转至设置界面
                openAppSettings(PermissionActivity.this);
            }
        });

        // The dialog cannot be cancelled, so the user must pick quit, which reports denial, or
        // settings, which leads back through onActivityResult.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 跳转至系统设置界面
     *
     * @param context 上下文
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes the settings page open on this app's own details screen.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        // onActivityResult compares the returning request code with settingsRequestCode to decide
        // whether to run the check again.
        startActivityForResult(intent, this.settingsRequestCode);
    }

    /**
     * 授权成功回调
     *
     * @param mRequestCode 权限对应的code
     */
    public void onPermissionGranted(int mRequestCode) {
        Log.d(LOG_TAG, "获取权限成功=" + mRequestCode);
    }

    /**
     * 授权失败回调
     *
     * @param mRequestCode 权限对应的code
     */
    public void onPermissionDenied(int mRequestCode) {
        Log.d(LOG_TAG, "获取权限失败=" + mRequestCode);
    }
}
