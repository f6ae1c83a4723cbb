package com.quarotec.androidp2pclientwithlt.utils;

/**
 * The type of the screens' permissionsUtil fields (declared, not used yet).
 */
public class PermissionsUtil {
}
