/*
 * Brackets a Kotlin-callable block between bind and unbind of a Bindable. The finally runs unbind
 * even when the block throws.
 */
package app.graphics.gl.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LazyInit {

    private LazyInit() {
    }

    //Runs the block while the object is bound, then unbinds it
    public static void run(Bindable bindable, Function0<Unit> block) {
        bindable.bind();
        try {
            block.invoke();
        } finally {
            bindable.unbind();
        }
    }
}
