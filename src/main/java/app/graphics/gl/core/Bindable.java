/*
 * Contract that LazyInit.run uses to bracket a block between bind and unbind.
 */
package app.graphics.gl.core;

/**
 * A GL object that is bound before use and unbound after.
 */
public interface Bindable {
    void bind();

    void unbind();
}
