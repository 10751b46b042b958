package app.viewmodel

import android.content.Context
import serial.presenter.SerialPresenter
import ui.state.Action

class UiProcessor(context: Context) : SerialPresenter<Action, UpdateViewModel>() {
    /**
     * Refresh and Dismiss each become an update that carries only an effect, with null state.
     */
    override fun onIntent(event: Action) {
        when (event) {
            is Action.Refresh -> produce(
                UpdateViewModel(
                    effect = ViewEffect.Refresh
                )
            )
            is Action.Dismiss -> produce(
                UpdateViewModel(
                    effect = ViewEffect.Dismiss
                )
            )
            is Action.Select -> {
            }
        }
    }

    /**
     * No extra cleanup beyond the base class.
     */
    override fun destroy() {
        super.destroy()
    }
}
