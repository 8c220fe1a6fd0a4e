package com.fensanex.musiccomposer;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: Robolectric's own showDialog calls only onCreateDialog(int), so the activities'
 * dialogs, made in onCreateDialog(int, Bundle) as Android calls it, would never show. This
 * shadow lets Android's own managed-dialog code run instead.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(Framework.class, activity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(Framework.class, activity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(Framework.class, activity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface Framework {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
