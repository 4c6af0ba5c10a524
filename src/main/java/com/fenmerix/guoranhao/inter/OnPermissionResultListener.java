/*
 * Callback contract for delivering the outcome of a runtime permission request.
 */
package com.fenmerix.guoranhao.inter;

/**
 * 说明：申请权限的时候，结果的回调接口
 */

public interface OnPermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
