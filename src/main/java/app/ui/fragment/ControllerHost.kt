package app.ui.fragment

interface ControllerHost {

    /**
     * Returns the host's controller, or null before the host has made it.
     */
    fun getController(): BaseController?

}
