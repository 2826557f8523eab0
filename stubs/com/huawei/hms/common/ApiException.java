// Stand-in for the Huawei push SDK's API failure (not served by any registry): what getToken may
// throw.
package com.huawei.hms.common;

public class ApiException extends Exception {
}
