/*
 * Stand-in for afinal's FinalActivity (afinal is served by no registry): a small working
 * replacement written from the app's uses. Right after every setContentView it binds each
 * @ViewInject field of the activity (its class and superclasses up to this one) to the view with
 * that id, and, when "click" names a method taking a View, makes a click on the view call it
 * (a name with no such method binds no listener).
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectViews();
    }

    private void injectViews() {
        for (Class<?> c = getClass(); c != null && c != FinalActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = findViewById(inject.id());
                if (view == null) {
                    continue; // the layout has no such view: the field stays as it is
                }
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot bind " + c.getName() + "." + field.getName()
                            + " to " + view.getClass().getName(), e);
                }
                Method click = inject.click().length() > 0 ? findClickMethod(inject.click()) : null;
                if (click != null) {
                    view.setOnClickListener(new ClickMethod(this, click));
                }
            }
        }
    }

    private Method findClickMethod(String name) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, View.class);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null; // no such method: the click is left to whatever listener the activity sets
    }

    /** Calls the named method of the activity with the clicked view. */
    private static class ClickMethod implements View.OnClickListener {
        private final Object target;
        private final Method method;

        ClickMethod(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                method.invoke(target, v);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
