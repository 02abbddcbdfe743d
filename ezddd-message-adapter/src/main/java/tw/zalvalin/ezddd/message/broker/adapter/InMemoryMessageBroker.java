/*
 * Decouples producers from subscribers of external domain events: post and postAll put events into
 * a bounded queue, and run, driven by its own thread, takes them in order and passes each to the
 * inherited Guava EventBus dispatch, which calls the subscribers registered on this instance.
 */
package tw.zalvalin.ezddd.message.broker.adapter;

import com.google.common.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import tw.zalvalin.ezddd.usecase.port.inout.domainevent.ExternalDomainEventDto;

public class InMemoryMessageBroker extends EventBus implements Runnable {

    private final BlockingQueue<ExternalDomainEventDto> queue = new ArrayBlockingQueue<>(1024);

    /**
     * Blocks while the 1024-slot queue is full and holds this object's lock meanwhile, so other
     * producers wait; if interrupted, this event is dropped and the interrupt flag is restored.
     */
    public synchronized void post(ExternalDomainEventDto externalDomainEventDto) {
        try {
            queue.put(externalDomainEventDto);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void postAll(List<ExternalDomainEventDto> externalDomainEventDtos) {
        externalDomainEventDtos.forEach(this::post);
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                var externalDomainEventDto = queue.take();
                // Calls EventBus.post directly, because this.post with an ExternalDomainEventDto
                // would only put the event back into the queue.
                super.post(externalDomainEventDto);
            } catch (InterruptedException e) {
                // Restoring the flag is what ends the while loop.
                Thread.currentThread().interrupt();
            }
        }
    }
}
