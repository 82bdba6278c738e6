/*
 * Collects intents that become a new task's back stack, with index 0 at the root and the last one
 * on top. addFromActivity looks up an activity's parent intent, first through ParentIntentProvider
 * and then through NavUtils manifest metadata. It calls addComponentParents to place that parent's
 * ancestors ahead of it, then appends the parent itself. startActivitiesWithOptions replaces the
 * current task with the whole list and falls back to the top intent alone.
 */
package app.compat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

public final class TaskStackBuilder implements Iterable<Intent> {

    public interface ParentIntentProvider {
        Intent getParentIntent();
    }
    /**
     * Order is bottom to top of the stack; startActivitiesWithOptions treats index 0 as the new
     * task's root.
     */
    public final ArrayList<Intent> intents = new ArrayList<>();
    public final Context context;

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder(Context context) {
        this.context = context;
    }

    public TaskStackBuilder addIntent(Intent nextIntent) {
        this.intents.add(nextIntent);
        return this;
    }

    public TaskStackBuilder addFromActivity(Activity activity) {
        Intent parent;
        if (activity instanceof ParentIntentProvider) {
            parent = ((ParentIntentProvider) activity).getParentIntent();
        } else {
            parent = null;
        }
        // An intent from ParentIntentProvider wins; NavUtils is consulted only when none is
        // provided. If both give null, nothing is added.
        parent = parent != null ? parent : NavUtils.getParentActivityIntent(activity);
	    if (null != parent) {
            ComponentName target = parent.getComponent();
	        // An implicit intent has no component, so it is resolved through the package manager
	        // to find the activity whose parents are walked.
	        if (null == target)
		        target = parent.resolveActivity(context.getPackageManager());
            addComponentParents(target);
            addIntent(parent);
	    }
        return this;
    }

    /**
     * Add component parents of the indicated component.
     */
    public TaskStackBuilder addComponentParents(final ComponentName component) {
        // Every ancestor goes in at this fixed index, pushing the previous one after it. For a
        // chain C to B to A, B is inserted first, then A lands before it, leaving the list as A,
        // B.
        final int insertAt = intents.size();
        try {
            ComponentName target = component;
            Intent parent = NavUtils.getParentActivityIntent(context, target);
	        while (null != parent) {
                intents.add(insertAt, parent);
                target = parent.getComponent();
                parent = NavUtils.getParentActivityIntent(context, target);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            // Ancestors inserted before the failure stay in the list.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public void startActivities() {
        startActivitiesWithOptions(null);
    }

    public void startActivitiesWithOptions(Bundle options) {
        if (intents.isEmpty()) {
            throw new IllegalStateException(
                    "No intents added to TaskStackBuilder; cannot startActivities");
        }

        // This local array shadows the field, and the flag change below touches only its copy of
        // the first intent.
        final Intent[] intents = this.intents.toArray(new Intent[this.intents.size()]);
        // Copying the first intent keeps the stored one unchanged; NEW_TASK with CLEAR_TASK makes
        // the list replace any existing task.
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    // When ContextCompat.startActivities reports it could not launch the array, only the top
	    // intent is started in a new task, without the stack below it.
	    if (!ContextCompat.startActivities(context, intents, options)) {
            final Intent topIntent = new Intent(intents[intents.length-1]);
            topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(topIntent);
	    }
    }

    @Override
    @Deprecated
    public Iterator<Intent> iterator() {
        return intents.iterator();
    }
}
