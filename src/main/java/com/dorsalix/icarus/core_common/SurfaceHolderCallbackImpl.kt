package com.dorsalix.icarus.core_common

import android.view.SurfaceHolder

/**
 * A SurfaceHolder.Callback whose methods do nothing, so callers override only the ones they need.
 */
open class SurfaceHolderCallbackImpl : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {}

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}
}
