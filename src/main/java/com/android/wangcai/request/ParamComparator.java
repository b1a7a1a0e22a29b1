package com.android.wangcai.request;

import java.util.Comparator;
import java.util.Map;

class ParamComparator implements Comparator {
    final TaskResult owner;

    ParamComparator(TaskResult taskresult) {
        owner = taskresult;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return ((Map.Entry) obj).getKey().toString()
                .compareTo(((Map.Entry) obj1).getKey().toString());
    }
}
