// Stand-in for the Samsung Accessory SDK's authentication token (not on any registry here): the type alone.
package com.samsung.android.sdk.accessory;

public class SAAuthenticationToken
{
}
