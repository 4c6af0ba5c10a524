/*
 * Typed value, error and completion callbacks that NetCenter invokes on the main thread.
 */
package com.fenmerix.guoranhao.https;

public interface ResponseCallback<T> {
    public void OK(T t);

    public void Fail(Throwable t);

    public void Complete();
}
