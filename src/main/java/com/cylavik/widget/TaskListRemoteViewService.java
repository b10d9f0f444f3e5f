/*
 * Answers each onGetViewFactory request with a new StackRemoteViewsFactory built on the
 * application context.
 */
package com.cylavik.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TaskListRemoteViewService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return(new StackRemoteViewsFactory(this.getApplicationContext(), intent));
    }
}
