/*
 * Each presenter() call creates a new ModPresenter for the view given to the builder.
 */
package mod

class ModComponent(private val view: ModContract.View) {
    fun presenter(): ModContract.Presenter = ModPresenter(view)

    class Builder {
        private lateinit var view: ModContract.View

        fun view(view: ModContract.View) = apply { this.view = view }

        // Throws if view() was never called first.
        fun build() = ModComponent(view)
    }
}
