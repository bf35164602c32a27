package app.channel

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow

// Wraps an upstream flow and passes it, with its context and buffering settings, to the base operator.
internal class DefaultFlowOperator<T>(
    private val flow: Flow<T>,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
) : FlowOperator<T>(flow, context, capacity, onBufferOverflow)
