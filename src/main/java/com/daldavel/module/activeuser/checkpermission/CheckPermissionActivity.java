/*
 * Shows the system permission prompt for the permissions CheckPermission reports as denied, then
 * closes itself and tells CheckPermission the prompt is over.
 */
package com.daldavel.module.activeuser.checkpermission;

import android.app.Activity;
import android.os.Bundle;

/** Asks Android for the denied permissions and reports the answer to CheckPermission. */
public class CheckPermissionActivity extends Activity {

    private static final int REQUEST_CODE = 0x7c1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(CheckPermission.getInstance().getDeniedPermissionList(this), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Finishing comes first, and no grant results are passed on: CheckPermission learns only
        // that the prompt ended, not what the user chose.
        finish();
        CheckPermission.getInstance().onRequestPermissionsResult();
    }
}
