/*
 * Turns Attach annotations on a bound class's methods into cached bindings and, when bindings run,
 * pushes each method's result into the matching view. processAnnotationForBindingCache maps every
 * annotation to an AttachBindingType and records it, with its tag and the annotation's value,
 * through addAnnotationToBindingCache. ValidReturnTypes and Executor both extend
 * AttachBindingProcessor, so process(type) picks the per-type hook. One reports which return types
 * a bound method may declare; the other invokes the method and applies its result to the view.
 * Bound methods are reported to take no parameters.
 */
package net.zenvevik.android.bindings;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spanned;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import net.zenvevik.android.bindings.AttachBindingUtils.AttachBindingProcessor;
import net.zenvevik.android.bindings.AttachBindingUtils.AttachBindingType;
import net.zenvevik.android.bindings.annotations.attach.AttachAnimation;
import net.zenvevik.android.bindings.annotations.attach.AttachBackgroundDrawable;
import net.zenvevik.android.bindings.annotations.attach.AttachBackgroundDrawables;
import net.zenvevik.android.bindings.annotations.attach.AttachBitmap;
import net.zenvevik.android.bindings.annotations.attach.AttachBitmapAsync;
import net.zenvevik.android.bindings.annotations.attach.AttachEmptyLayout;
import net.zenvevik.android.bindings.annotations.attach.AttachHint;
import net.zenvevik.android.bindings.annotations.attach.AttachImageResource;
import net.zenvevik.android.bindings.annotations.attach.AttachInputValue;
import net.zenvevik.android.bindings.annotations.attach.AttachList;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachTextColor;
import net.zenvevik.android.bindings.annotations.attach.AttachTextColorList;
import net.zenvevik.android.bindings.annotations.attach.AttachTextColors;
import net.zenvevik.android.bindings.annotations.attach.AttachView;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibilities;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.utils.Delegates.Action2;
import net.zenvevik.android.utils.DevelopmentUtils;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.VersionUtils;
import net.zenvevik.android.widget.AsyncImage;
import net.zenvevik.android.widget.inputs.ValueInputBase;
import net.zenvevik.android.widget.lists.ListBase;
import net.zenvevik.android.widget.lists.ObservableList;

/**
 * Attach all (Text, Visibility, ...) bindings to concrete class annotations
 * Different bindings can be accessing different members (views or widgets) inside concrete Class
 */
class AttachBinder extends BinderBase<AttachBindingType> {

    /*
     * Executor for supported methods.
     */
    private static class Executor extends AttachBindingProcessor<Void> {
        /**
         * The view the result is applied to; processBinding checks its class before invoking
         * anything.
         */
        Object target;
        /**
         * Its binding helper performs the invocation of method.
         */
        BindingTarget source;
        /**
         * The bound method, invoked only after the target's type check passes.
         */
        Method method;


        /**
         * Each Executor serves one view and one bound method; getExecutor creates a fresh one per
         * call.
         */
        public Executor(Object target, BindingTarget source, Method method) {
            this.target = target;
            this.source = source;
            this.method = method;
        }

        /**
         * This helper method will check if the target accepts binding and if returned data are of sufficient type
         * then it executes setter Action
         *
         * @param bindingTargetType Expected target class (View)
         * @param objectType        Expected binding data class that will be passed to Action
         * @param action            Setter Action (Executable) that should be Executed
         */
        private <TTarget, TObject> Void processBinding(Class<TTarget> bindingTargetType, Class<TObject> objectType, Action2<TTarget, TObject> action) {
            // Checked before invoking, so a view of the wrong type logs an error and the bound
            // method is never called.
            if (bindingTargetType.isAssignableFrom(target.getClass())) {
                // The result comes back as Object, so a method returning int arrives boxed as
                // Integer; for example, a visibility method returning 8 yields Integer 8, which
                // passes the Integer check and reaches setVisibility(8).
                Object result = source.getBindingHelper().invoke(method);
                // Null passes this check and reaches the action, so each action sees null as a
                // valid value; several, such as processView, processAnimation and
                // processBitmapAsync, treat it as clearing the view.
                if (result == null || objectType.isAssignableFrom(result.getClass())) {
                    action.run((TTarget) target, (TObject) result);
                } else {
                    Logger.e("Failing binding to", method, "on target", target, "because method result is not a", objectType.getSimpleName());
                }
            } else {
                Logger.e("Failing binding to", method, "on target", target, "because it is not a", bindingTargetType.getSimpleName());
            }

            // A type mismatch is only logged, never thrown, and the result is null in every case.
            return null;
        }

        /**
         * The target must be a ViewGroup so its children can be swapped for the returned View.
         */
        @Override
        protected Void processView() {
            return processBinding(ViewGroup.class, View.class, new Action2<ViewGroup, View>() {
                @Override
                public void run(ViewGroup target, View value) {
                    // Existing children are removed first, so the container ends up holding only
                    // the returned view, or nothing when the result is null.
                    target.removeAllViews();
                    if (value != null) {
                        target.addView(value);
                    }
                }
            });
        }

        @Override
        protected Void processInputValue() {
            // Object.class lets any result through, including null, so the input's setValue
            // receives it unchanged.
            return processBinding(ValueInputBase.class, Object.class, new Action2<ValueInputBase, Object>() {
                @Override
                public void run(ValueInputBase target, Object value) {
                    target.setValue(value);
                }
            });
        }

        @Override
        protected Void processList() {
            // ObservableList results go to attachData; processListClone below accepts any List and
            // calls cloneData instead.
            return processBinding(ListBase.class, ObservableList.class, new Action2<ListBase, ObservableList>() {
                @Override
                public void run(ListBase target, ObservableList value) {
                    target.attachData(value);
                }
            });
        }

        @Override
        protected Void processTextColorList() {
            // Uses the ColorStateList overload of setTextColor, unlike processTextColor, which
            // passes a single int colour.
            return processBinding(TextView.class, ColorStateList.class, new Action2<TextView, ColorStateList>() {
                @Override
                public void run(TextView target, ColorStateList value) {
                    target.setTextColor(value);
                }
            });
        }

        @Override
        protected Void processEmptyLayout() {
            return processBinding(ListBase.class, Integer.class, new Action2<ListBase, Integer>() {
                @Override
                public void run(ListBase target, Integer value) {
                    target.setEmptyListLayout(value);
                }
            });
        }

        @Override
        protected Void processListClone() {
            return processBinding(ListBase.class, List.class, new Action2<ListBase, List>() {
                @Override
                public void run(ListBase target, List value) {
                    target.cloneData(value);
                }
            });
        }

        @Override
        protected Void processAnimation() {
            return processBinding(View.class, Animation.class, new Action2<View, Animation>() {
                @Override
                public void run(View target, Animation value) {
                    // Clearing first stops any running animation, so a null result leaves the view
                    // without one and a new animation starts fresh.
                    target.clearAnimation();
                    if (value != null) {
                        target.startAnimation(value);
                    }
                }
            });
        }

        @Override
        protected Void processBackgroundDrawable() {
            return processBinding(View.class, Drawable.class, new Action2<View, Drawable>() {
                @Override
                @SuppressWarnings("deprecation")
                public void run(View target, Drawable value) {
                    // setBackground exists only from Jelly Bean on, so earlier versions fall back
                    // to the deprecated setBackgroundDrawable, hence the suppressed warning; a
                    // null drawable removes the background either way.
                    if (VersionUtils.isJellyBeanOrNewer()) {
                        target.setBackground(value);
                    } else {
                        target.setBackgroundDrawable(value);
                    }
                }
            });
        }

        @Override
        protected Void processBitmap() {
            // A null bitmap passes the check and is handed to setImageBitmap as is.
            return processBinding(ImageView.class, Bitmap.class, new Action2<ImageView, Bitmap>() {
                @Override
                public void run(ImageView target, Bitmap value) {
                    target.setImageBitmap(value);
                }
            });
        }

        @Override
        protected Void processBitmapAsync() {
            // Accepts AsyncImage values, which bundle a url with default and error resource ids
            // and an optional transformation.
            return processBinding(ImageView.class, AsyncImage.class, new Action2<ImageView, AsyncImage>() {
                @Override
                public void run(ImageView target, AsyncImage value) {
                    // Picasso.with returns the shared instance for the context, so the debugging
                    // flag set next applies to all of its requests, not just this one.
                    Picasso picassoImage = Picasso.with(target.getContext());
                    // The flag is set again on every binding from DevelopmentUtils, so it follows
                    // the current debug mode.
                    picassoImage.setDebugging(DevelopmentUtils.isInDebugMode());
                    // A null image cancels any pending load into this view and clears it, so a
                    // late result from an earlier request cannot replace the cleared state.
                    if (value == null) {
                        picassoImage.cancelRequest(target);
                        target.setImageDrawable(null);
                        return;
                    }

                    // Three cases: an empty url shows errorResId directly, a contacts content URI
                    // is loaded as a Uri, and anything else is loaded from the string.
                    if (value.url.isEmpty()) {
                        // No placeholder or error image here; the error resource itself is the
                        // image, and the transformation still applies.
                        RequestCreator req = picassoImage.load(value.errorResId);
                        if (value.transformation != null) {
                            req = req.transform(value.transformation);
                        }
                        req.into(target);
                    } else if (value.url.startsWith("content://com.android.contacts/")) {
                        RequestCreator req = picassoImage.load(Uri.parse(value.url));
                        // Placeholder and error images are set only when defaultResId is non-zero,
                        // so with defaultResId 0 errorResId is not applied on failure.
                        if (value.defaultResId != 0) {
                            req.placeholder(value.defaultResId)
                                    .error(value.errorResId);
                        }

                        if (value.transformation != null) {
                            req = req.transform(value.transformation);
                        }
                        req.into(target);
                    } else {
                        RequestCreator req = picassoImage.load(value.url);
                        if (value.defaultResId != 0) {
                            req.placeholder(value.defaultResId)
                                    .error(value.errorResId);
                        }

                        if (value.transformation != null) {
                            req = req.transform(value.transformation);
                        }
                        req.into(target);
                    }
                }
            });
        }

        @Override
        protected Void processHint() {
            return processBinding(TextView.class, CharSequence.class, new Action2<TextView, CharSequence>() {
                @Override
                public void run(TextView target, CharSequence value) {
                    target.setHint(value);
                }
            });
        }

        @Override
        protected Void processImageResource() {
            return processBinding(ImageView.class, Integer.class, new Action2<ImageView, Integer>() {
                @Override
                public void run(ImageView target, Integer value) {
                    target.setImageResource(value);
                }
            });
        }

        @Override
        protected Void processText() {
            // Text and hint bindings accept any CharSequence, so spans in a Spanned result reach
            // the view.
            return processBinding(TextView.class, CharSequence.class, new Action2<TextView, CharSequence>() {
                @Override
                public void run(TextView target, CharSequence value) {
                    target.setText(value);
                }
            });
        }

        @Override
        protected Void processTextColor() {
            return processBinding(TextView.class, Integer.class, new Action2<TextView, Integer>() {
                @Override
                public void run(TextView target, Integer value) {
                    target.setTextColor(value);
                }
            });
        }

        @Override
        protected Void processVisibility() {
            return processBinding(View.class, Integer.class, new Action2<View, Integer>() {
                @Override
                public void run(View target, Integer value) {
                    target.setVisibility(value);
                }
            });
        }

        /**
         * Reached only through the default branch of process; nothing is applied and null is
         * returned.
         */
        @Override
        protected Void processUnknown() {
            return null;
        }

        /**
         * Resets the image to the default resource
         */
        @Override
        protected Void resetBitmapAsync() {
            // process never dispatches here, so this runs only when called directly; it checks the
            // same view and result types as processBitmapAsync.
            return processBinding(ImageView.class, AsyncImage.class, new Action2<ImageView, AsyncImage>() {
                @Override
                public void run(ImageView target, AsyncImage value) {
                    Picasso picassoImage = Picasso.with(target.getContext());
                    // With no default resource, the view is cleared and any pending load
                    // cancelled, as for a null image.
                    if (value.defaultResId == 0) {
                        picassoImage.cancelRequest(target);
                        target.setImageDrawable(null);
                        return;
                    }
                    // Loads defaultResId and ignores url, so the view shows the default image,
                    // with the same transformation applied.
                    RequestCreator req = picassoImage.load(value.defaultResId);
                    if (value.transformation != null) {
                        req = req.transform(value.transformation);
                    }
                    req.into(target);
                }
            });
        }
    }

    /**
     * Lists the return types a bound method may declare for each binding type, separate from
     * Executor, which checks the runtime value. Both int and Integer appear where a primitive is
     * possible, since a method may declare either, while Executor only ever sees the boxed
     * Integer.
     */
    private static class ValidReturnTypes extends AttachBindingProcessor<Class[]> {

        @Override
        protected Class[] processView() {
            return new Class[]{View.class};
        }

        @Override
        protected Class[] processInputValue() {
            // Any declared return type is listed for input values, matching Executor's Object
            // check.
            return new Class[]{Object.class};
        }

        @Override
        protected Class[] processList() {
            return new Class[]{ObservableList.class};
        }

        @Override
        protected Class[] processTextColorList() {
            return new Class[]{ColorStateList.class};
        }

        @Override
        protected Class[] processEmptyLayout() {
            // Layout ids, like image resources and colours below, may be declared as int or
            // Integer.
            return new Class[]{Integer.class, int.class};
        }

        @Override
        protected Class[] processListClone() {
            return new Class[]{List.class};
        }

        @Override
        protected Class[] processAnimation() {
            return new Class[]{Animation.class};
        }

        @Override
        protected Class[] processBackgroundDrawable() {
            return new Class[]{Drawable.class};
        }

        @Override
        protected Class[] processBitmap() {
            return new Class[]{Bitmap.class};
        }

        @Override
        protected Class[] processBitmapAsync() {
            return new Class[]{AsyncImage.class};
        }

        @Override
        protected Class[] processHint() {
            return new Class[]{CharSequence.class};
        }

        @Override
        protected Class[] processImageResource() {
            return new Class[]{Integer.class, int.class};
        }

        @Override
        protected Class[] processText() {
            // String and Spanned both implement CharSequence, yet are listed explicitly alongside
            // it.
            return new Class[]{CharSequence.class, String.class, Spanned.class};
        }

        @Override
        protected Class[] processTextColor() {
            return new Class[]{Integer.class, int.class};
        }

        @Override
        protected Class[] processVisibility() {
            return new Class[]{Integer.class, int.class};
        }

        @Override
        protected Class[] processUnknown() {
            // Reached only from the default branch of process, giving no list of valid types.
            return null;
        }

        @Override
        protected Class[] resetBitmapAsync() {
            return new Class[]{AsyncImage.class};
        }
    }

    @Override
    protected String getBindingTypeName() {
        return "attach";
    }

    @Override
    protected Class[] getValidReturnTypes(AttachBindingType type) {
        // A new processor is created per call; it holds no state, so this costs only an
        // allocation.
        return new ValidReturnTypes().process(type);
    }

    @Override
    protected Class[] getValidParameterTypes(AttachBindingType type) {
        // An empty array: bound attach methods take no arguments, matching the argument-less
        // invoke in Executor.
        return new Class[0];
    }

    /*
     * Executor used when executing any method that is bound in annotation
     */
    @Override
    protected BindingProcessor<AttachBindingType, Void> getExecutor(View view, BindingTarget source, Method method) {
        // The view passed in becomes the Executor's target, checked against each binding's
        // expected view class.
        return new Executor(view, source, method);
    }

    @Override
    protected void processAnnotationForBindingCache(Annotation annotation, HashMap<String, HashMap<Integer, List<Pair<AttachBindingType, Method>>>> cache, Method method) {
        // Separate ifs rather than else-if: each annotation matches at most one branch, and an
        // annotation of any other type adds nothing. The cache is keyed by tag, then by an integer
        // key, and holds (binding type, method) pairs; value() is passed along with them.
        if (annotation.annotationType() == AttachText.class) {
            addAnnotationToBindingCache(cache, ((AttachText) annotation).tag(), method, AttachBindingType.Text, ((AttachText) annotation).value());
        }
        if (annotation.annotationType() == AttachVisibility.class) {
            addAnnotationToBindingCache(cache, ((AttachVisibility) annotation).tag(), method, AttachBindingType.Visibility, ((AttachVisibility) annotation).value());
        }
        // The plural forms Visibilities, TextColors and BackgroundDrawables record the same
        // binding type as their singular forms.
        if (annotation.annotationType() == AttachVisibilities.class) {
            addAnnotationToBindingCache(cache, ((AttachVisibilities) annotation).tag(), method, AttachBindingType.Visibility, ((AttachVisibilities) annotation).value());
        }
        if (annotation.annotationType() == AttachHint.class) {
            addAnnotationToBindingCache(cache, ((AttachHint) annotation).tag(), method, AttachBindingType.Hint, ((AttachHint) annotation).value());
        }
        if (annotation.annotationType() == AttachTextColor.class) {
            addAnnotationToBindingCache(cache, ((AttachTextColor) annotation).tag(), method, AttachBindingType.TextColor, ((AttachTextColor) annotation).value());
        }
        if (annotation.annotationType() == AttachTextColors.class) {
            addAnnotationToBindingCache(cache, ((AttachTextColors) annotation).tag(), method, AttachBindingType.TextColor, ((AttachTextColors) annotation).value());
        }
        if (annotation.annotationType() == AttachImageResource.class) {
            addAnnotationToBindingCache(cache, ((AttachImageResource) annotation).tag(), method, AttachBindingType.ImageResource, ((AttachImageResource) annotation).value());
        }
        if (annotation.annotationType() == AttachBitmap.class) {
            addAnnotationToBindingCache(cache, ((AttachBitmap) annotation).tag(), method, AttachBindingType.Bitmap, ((AttachBitmap) annotation).value());
        }
        if (annotation.annotationType() == AttachBackgroundDrawable.class) {
            addAnnotationToBindingCache(cache, ((AttachBackgroundDrawable) annotation).tag(), method, AttachBindingType.BackgroundDrawable, ((AttachBackgroundDrawable) annotation).value());
        }
        if (annotation.annotationType() == AttachBackgroundDrawables.class) {
            addAnnotationToBindingCache(cache, ((AttachBackgroundDrawables) annotation).tag(), method, AttachBindingType.BackgroundDrawable, ((AttachBackgroundDrawables) annotation).value());
        }
        if (annotation.annotationType() == AttachBitmapAsync.class) {
            addAnnotationToBindingCache(cache, ((AttachBitmapAsync) annotation).tag(), method, AttachBindingType.BitmapAsync, ((AttachBitmapAsync) annotation).value());
        }
        if (annotation.annotationType() == AttachAnimation.class) {
            addAnnotationToBindingCache(cache, ((AttachAnimation) annotation).tag(), method, AttachBindingType.Animation, ((AttachAnimation) annotation).value());
        }
        if (annotation.annotationType() == AttachListClone.class) {
            addAnnotationToBindingCache(cache, ((AttachListClone) annotation).tag(), method, AttachBindingType.ListClone, ((AttachListClone) annotation).value());
        }
        if (annotation.annotationType() == AttachEmptyLayout.class) {
            addAnnotationToBindingCache(cache, ((AttachEmptyLayout) annotation).tag(), method, AttachBindingType.EmptyLayout, ((AttachEmptyLayout) annotation).value());
        }
        if (annotation.annotationType() == AttachTextColorList.class) {
            addAnnotationToBindingCache(cache, ((AttachTextColorList) annotation).tag(), method, AttachBindingType.TextColorList, ((AttachTextColorList) annotation).value());
        }
        if (annotation.annotationType() == AttachList.class) {
            addAnnotationToBindingCache(cache, ((AttachList) annotation).tag(), method, AttachBindingType.List, ((AttachList) annotation).value());
        }
        if (annotation.annotationType() == AttachInputValue.class) {
            addAnnotationToBindingCache(cache, ((AttachInputValue) annotation).tag(), method, AttachBindingType.InputValue, ((AttachInputValue) annotation).value());
        }
        if (annotation.annotationType() == AttachView.class) {
            addAnnotationToBindingCache(cache, ((AttachView) annotation).tag(), method, AttachBindingType.View, ((AttachView) annotation).value());
        }
    }
}
