package app.ui.fragment

interface ControllerHost {

    /**
     * Returns the host's controller. The result is never null.
     */
    fun getController(): BaseController

}
