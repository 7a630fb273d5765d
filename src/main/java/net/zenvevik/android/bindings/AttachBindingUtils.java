/*
 * Lists the binding types applied when bindings attach, plus a base processor that turns a type
 * into a result by calling one hook per type. Subclasses implement every hook, so a new constant
 * needs both a case in process and a hook; without a case, process falls through to
 * processUnknown.
 */
package net.zenvevik.android.bindings;

public class AttachBindingUtils {

    /**
     * Enum that contains all Bindings that can be executed at "Attach" lifecycle
     */
    public static enum AttachBindingType {
        Hint,
        ImageResource,
        Text,
        TextColor,
        Visibility,
        Bitmap,
        BitmapAsync,
        BackgroundDrawable,
        Animation,
        ListClone,
        EmptyLayout,
        TextColorList,
        List,
        InputValue,
        View
    }

    /**
     * T is the per-type result, such as Void when applying bindings or Class[] when listing valid
     * return types in AttachBinder.
     */
    public static abstract class AttachBindingProcessor<T> extends BindingProcessor<AttachBindingType, T> {

        @Override
        public T process(AttachBindingType type) {
            // A null type makes the enum switch throw NullPointerException before any hook runs.
            switch (type) {
                case Hint:
                    return processHint();
                case ImageResource:
                    return processImageResource();
                case Text:
                    return processText();
                case TextColor:
                    return processTextColor();
                case Visibility:
                    return processVisibility();
                case Bitmap:
                    return processBitmap();
                case BitmapAsync:
                    return processBitmapAsync();
                case BackgroundDrawable:
                    return processBackgroundDrawable();
                case Animation:
                    return processAnimation();
                case ListClone:
                    return processListClone();
                case EmptyLayout:
                    return processEmptyLayout();
                case TextColorList:
                    return processTextColorList();
                case List:
                    return processList();
                case InputValue:
                    return processInputValue();
                case View:
                    return processView();
                // No current constant reaches this branch; a constant added to the enum without a
                // case lands here.
                default:
                    return processUnknown();
            }
        }

        protected abstract T processHint();

        protected abstract T processImageResource();

        protected abstract T processText();

        protected abstract T processTextColor();

        protected abstract T processVisibility();

        protected abstract T processBitmap();

        protected abstract T processBitmapAsync();

        protected abstract T processBackgroundDrawable();

        protected abstract T processAnimation();

        protected abstract T processListClone();

        protected abstract T processTextColorList();

        protected abstract T processList();

        protected abstract T processEmptyLayout();

        protected abstract T processInputValue();

        protected abstract T processView();

        protected abstract T processUnknown();

        /**
         * No constant maps to this hook and process never calls it, so callers must invoke it
         * directly.
         */
        protected abstract T resetBitmapAsync();
    }

}
