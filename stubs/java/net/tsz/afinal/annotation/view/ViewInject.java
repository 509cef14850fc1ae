/*
 * Stand-in for afinal's view-binding annotation (afinal is served by no registry).
 * Written from the app's uses: a field of an activity names the view id it is bound to and,
 * optionally, the name of a public method taking a View that a click on that view calls.
 * FinalActivity does the binding right after setContentView.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int id();

    String click() default "";
}
