/*
 * Delivers posted events one at a time to the observers registered for each event's type string,
 * on the thread the event's mode selects. post queues the event and, if no dispatch chain is
 * running, schedules one shared task. The task goes to the handler of the thread that called init,
 * to the main-thread handler or to a thread pool. Each run takes one event, calls a snapshot of
 * its observers, then either schedules itself for the next event or clears the processing flag.
 * init must run on a Looper thread before any post.
 */
package com.velnotro.parking.httplib.event

import android.os.Handler
import android.os.Looper
import android.os.Process
import java.util.LinkedHashMap
import java.util.Queue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class TSEventBus : ITSEventBus {

    companion object {
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        /**
         * Pool sizes scale with the core count: with 4 cores the pool keeps 5 core threads and may
         * grow to 9.
         */
        private val CORE_POOL_SIZE = CPU_COUNT + 1
        private val MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1
        private val KEEP_ALIVE: Long = 1L
        /**
         * Shared by every bus instance; extra threads beyond the core size start only once 128
         * tasks wait, and past the maximum execute rejects new tasks.
         */
        private val POOL_WORK_QUEUE: BlockingQueue<Runnable> = LinkedBlockingQueue(128)
        private val THREAD_FACTORY = DefaultThreadFactory()

        /** 单例 **/
        val default: TSEventBus by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { TSEventBus() }
        /**
         * Gives Java callers defaultBus(), since the property getter already takes the JVM name
         * getDefault.
         */
        @JvmName("defaultBus") fun getDefault(): TSEventBus = default
    }

    /** 事件类型对应的观察者列表 **/
    private val tsEventObserver: MutableMap<String, MutableList<TSEventObserver>> = LinkedHashMap()
    /** 事件队列 **/
    private val tsEventQueue: Queue<TSEvent> = ConcurrentLinkedQueue()
    /** 子线程池对象 **/
    private lateinit var mExecutorService: ExecutorService
    /** 主线程 **/
    private lateinit var mMainThreadHandler: Handler
    /** 当前线程 **/
    private lateinit var mCurrentThreadHandler: Handler
    /** 是否正在处理事件 **/
    private var processing: Boolean = false
    /**
     * Guards the processing flag so that only one dispatch chain runs at a time.
     */
    private val lock = Any()
    /** 消息任务，在子线程、当前线程、或主线程中执行 **/
    private val task = Runnable { processEvent() }

    override fun init() {
        mExecutorService = ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            POOL_WORK_QUEUE,
            THREAD_FACTORY)

        // Default-mode events are later posted back to this calling thread, so it must have a
        // Looper.
        Looper.myLooper()?.apply {
            mCurrentThreadHandler = Handler(this)
        } ?: run {
            throw IllegalArgumentException("TSEventBus initialization failed.")
        }

        mMainThreadHandler = Handler(Looper.getMainLooper())
    }

    override fun release() {
        processing = false
        // The isInitialized checks let release run even if init never completed; shutdownNow
        // interrupts running pool tasks and drops queued ones.
        if (::mExecutorService.isInitialized) mExecutorService.shutdownNow()
        if (::mCurrentThreadHandler.isInitialized) mCurrentThreadHandler.removeCallbacksAndMessages(null)
        if (::mMainThreadHandler.isInitialized) mMainThreadHandler.removeCallbacksAndMessages(null)
        synchronized(this) {
            tsEventObserver.clear()
        }
        synchronized(tsEventQueue) {
            tsEventQueue.clear()
        }
    }

    @Synchronized override fun register(eventType: String, observer: TSEventObserver) {
        // The list is created on the first registration of a type; an observer added twice is
        // called twice per event.
        tsEventObserver[eventType] ?: run {
            tsEventObserver[eventType] = ArrayList()
        }

        tsEventObserver[eventType]?.add(observer)
    }

    @Synchronized override fun unregister(observer: TSEventObserver) {
        // Removes the observer from every type's list but leaves empty lists in the map.
        tsEventObserver.keys.forEach {
            unregister(it, observer)
        }
    }

    @Synchronized override fun unregister(eventType: String, observer: TSEventObserver) {
        if (tsEventObserver.containsKey(eventType))
            // Removes only the first occurrence, so a doubly registered observer needs two calls.
            tsEventObserver[eventType]?.remove(observer)
    }

    @Synchronized override fun unregisterAll() {
        // 遍历键的副本，避免删除时并发修改
        tsEventObserver.keys.toList().forEach {
            tsEventObserver[it]?.clear()
            tsEventObserver.remove(it)
        }
    }

    override fun post(event: TSEvent) {
        // The event is queued before the flag check, so if a chain is running, its
        // nextProcessEvent picks this event up.
        tsEventQueue.add(event)
        synchronized(lock) {
            if (!processing) {
                processing = true
                processOnThread()
            }
        }
    }

    /**
     * Only peeks, because the head event's mode picks the thread and processEvent removes it
     * there; an empty queue schedules nothing.
     */
    private fun processOnThread() {
        synchronized(tsEventQueue) {
            tsEventQueue.peek()
        }?.apply {
            when (this.threadMode) {
                TSEvent.ThreadMode.Default -> {
                    mCurrentThreadHandler.post(task)
                }
                
                TSEvent.ThreadMode.Main -> {
                    mMainThreadHandler.post(task)
                }
                
                TSEvent.ThreadMode.Background -> {
                    mExecutorService.execute(task)
                }
            }
        }
    }

    private fun processEvent() {
        val event: TSEvent?
        synchronized(tsEventQueue) {
            event = tsEventQueue.poll()
        }
        
        val observers: MutableList<TSEventObserver>?
        synchronized(this) {
            observers = event?.let { 
                // The copy lets observers register or unregister inside onEvent without changing
                // this delivery.
                tsEventObserver[it.eventType]?.toMutableList()
            }
        }
        
        synchronized(lock) {
            processing = true
        }
        
        // With no observers for the type, the event is dropped but the chain still continues.
        observers?.let { _observers ->
            event?.let { _event ->
                _observers.forEach { tsEventObserver ->
                    tsEventObserver.onEvent(_event)
                }
            }
        }
        nextProcessEvent()
    }

    private fun nextProcessEvent() {
        // Holding lock here means a concurrent post either leaves its event to this chain or finds
        // processing cleared and starts a new one.
        synchronized(lock) {
            if (tsEventQueue.isEmpty()) {
                processing = false
            } else {
                // Example: with A (Main) and then B (Background) queued, A is delivered on the
                // main thread and this call sends the task for B to the pool.
                processOnThread()
            }
        }
    }

    /**
     * Pool threads are named pool-N-thread-M, where N counts factories and M counts threads across
     * all factories.
     */
    class DefaultThreadFactory : ThreadFactory {
        companion object {
            private val POOL_NUMBER = AtomicInteger(1)
            private val THREAD_NUMBER = AtomicInteger(1)
        }

        private val group: ThreadGroup
        private val namePrefix: String

        init {
            // 获取线程组
            val securityManager = System.getSecurityManager()
            group = securityManager?.threadGroup ?: Thread.currentThread().threadGroup
            // 获取线程命名前缀
            namePrefix = "pool-" + POOL_NUMBER.andIncrement + "-thread-"
        }

        override fun newThread(runnable: Runnable): Thread {
            // 设置线程优先级（应用程序级别）
            val runnable1 = Runnable {
                // This is set inside the new thread, because Process.setThreadPriority without a
                // thread id applies to the calling thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                runnable.run()
            }
            // A stack size of 0 leaves the stack size to the platform default.
            val thread = Thread(group, runnable1, namePrefix + THREAD_NUMBER.andIncrement, 0)
            // 设置是否为守护线程
            thread.isDaemon = false
            // 设置线程优先级（Java本身级别）
            thread.priority = Thread.NORM_PRIORITY
            return thread
        }
    }
}
