// Stand-in for the Samsung Health SDK's connection error (not on any registry here): the type alone.
package com.samsung.android.sdk.healthdata;

/**
 * Unlike the Samsung Health SDK's class, it carries no error code or resolution.
 */
public class HealthConnectionErrorResult
{
}
