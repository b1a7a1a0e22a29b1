/*
 * Orders map entries by key only, using String.compareTo; for example, "cfg_version" sorts before
 * "m", and "m" before "version".
 */
package com.android.wangcai.request;

import java.util.Comparator;
import java.util.Map;

class ParamComparator implements Comparator<Map.Entry<String, String>> {
    final TaskResult owner;

    ParamComparator(TaskResult taskresult) {
        owner = taskresult;
    }

    @Override
    public int compare(Map.Entry<String, String> left, Map.Entry<String, String> right) {
        // Values are ignored, and a null key throws here.
        return left.getKey().compareTo(right.getKey());
    }
}
