/*
 * Stand-in for the Umeng auto-update SDK's update description (com.umeng.update.UpdateResponse).
 * The app reads no member of it; the stand-in agent always passes null (no update).
 */
package com.umeng.update;

public class UpdateResponse {
}
