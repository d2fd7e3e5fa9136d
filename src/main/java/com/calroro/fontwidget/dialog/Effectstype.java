package com.calroro.fontwidget.dialog;

/**
 * The entrance effects FontDialogBuilder.withEffect accepts.
 */
public enum Effectstype {

    Fall(Fall.class);

    private final Class<? extends BaseEffects> effectsClazz;

    Effectstype(Class<? extends BaseEffects> mclass) {
        effectsClazz = mclass;
    }

    /**
     * A new effect instance each call, so durations set on one dialog don't carry over.
     */
    public BaseEffects getAnimator() {
        try {
            return effectsClazz.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException("Can not init animatorClazz instance", e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can not init animatorClazz instance", e);
        }
    }
}
