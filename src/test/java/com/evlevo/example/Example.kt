package com.evlevo.example

import com.evlevo.Builder
import com.evlevo.EmptyComponent
import com.evlevo.EmptyDependency
import com.evlevo.Interactor
import com.evlevo.LaunchRouter
import com.evlevo.PresentableInteractor
import com.evlevo.Presenter
import com.evlevo.Router
import com.evlevo.RouterLifecycle
import com.evlevo.ViewControllable
import com.evlevo.Workflow
import com.evlevo.attaching
import com.evlevo.awaitWhileActive
import com.evlevo.unmount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The library's start: plays a desktop app's part. Dispatchers.Main is Swing's event thread,
 * from kotlinx-coroutines-swing, which needs no window or display.
 */
fun main() = runBlocking(Dispatchers.Main) {
    val root = RootBuilder(EmptyComponent()).build()
    val lifecycle = this.launch {
        // transformWhile passes DidUnload on and then ends the flow. That lets this collector
        // finish and lifecycle.join() return after unmount.
        root.lifecycle
            .transformWhile { event -> this.emit(event); event != RouterLifecycle.DidUnload }
            .collect { event -> println("root lifecycle: $event") }
    }
    // This collector is cancelled explicitly at the end, because runBlocking waits for all of its
    // children before returning.
    val treeChanges = this.launch { root.treeChanges.collect { change -> println("tree change: $change") } }
    root.launch()

    val child = Router(ReportingInteractor("child"))
    val workflow = AttachChildWorkflow(root, child)
    // Joining waits for the workflow to finish before the child is detached.
    workflow.subscribe(root.interactor, this).join()

    root.detachChild(child)
    root.unmount()
    lifecycle.join()
    treeChanges.cancel()
}

/** The root's view; this example shows no window. */
class RootView : ViewControllable

/** Holds the root's view. */
class RootPresenter(view: RootView) : Presenter<RootView, Any>(view)

/** The root's business logic, which reports its hooks. */
class RootInteractor(presenter: RootPresenter) : PresentableInteractor<RootPresenter, Any>(presenter) {
    override fun didBecomeActive() = println("root interactor: active, view ${this.presenter.view}")

    override fun willResignActive() = println("root interactor: resigning")
}

/** A child's business logic, which reports its hooks under [name]. */
class ReportingInteractor(private val name: String) : Interactor() {
    override fun didBecomeActive() = println("${this.name} interactor: active")

    override fun willResignActive() = println("${this.name} interactor: resigning")
}

/** The root router, launched by the host. */
class RootRouter(interactor: RootInteractor, view: RootView) :
    LaunchRouter<RootInteractor, RootView>(interactor, view)

/** Builds the root from a component with no dependencies. */
class RootBuilder(dependency: EmptyDependency) : Builder<EmptyDependency>(dependency) {
    fun build(): RootRouter {
        val view = RootView()
        return RootRouter(RootInteractor(RootPresenter(view)), view)
    }
}

/** Attaches [child] under [root], waits for it to be active, then runs a step while it is. */
class AttachChildWorkflow(
    private val root: RootRouter,
    private val child: Router<ReportingInteractor>,
) : Workflow<RootInteractor>() {
    override suspend fun execute(rootActionableItem: RootInteractor) {
        // The root is active after launch, so the attached child becomes active, and attaching
        // returns its interactor once it is.
        val childInteractor = attaching {
            this.root.attachChild(this.child)
            this.child.interactor
        }
        // The step is cancelled if the child deactivates before it returns.
        val step = childInteractor.awaitWhileActive { "step ran while the child was active" }
        println("workflow: $step")
    }

    override fun didComplete() = println("workflow: completed")

    override fun didReceiveError(error: Throwable) = println("workflow: error $error")
}
