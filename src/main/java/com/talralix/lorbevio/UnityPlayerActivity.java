/*
 * Empty subclass of UnityPlayerNativeActivity that adds no behaviour.
 */
package com.talralix.lorbevio;

public class UnityPlayerActivity extends UnityPlayerNativeActivity{
}
