/*
 * Receives ExternalDomainEventDto objects dispatched by an InMemoryMessageBroker and forwards
 * their ExternalDomainEvent payloads to the reactor; registering in the constructor starts
 * delivery, so subscribe and close have nothing to do.
 */
package tw.zalvalin.ezddd.message.broker.adapter.in.consumer;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;

import tw.zalvalin.ezddd.message.broker.adapter.InMemoryMessageBroker;
import tw.zalvalin.ezddd.message.reactor.adapter.in.ExternalReactor;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.ExternalDomainEvent;
import tw.zalvalin.ezddd.usecase.port.inout.domainevent.ExternalDomainEventDto;

public class InMemoryMessageConsumer extends CallbackMessageConsumer<ExternalDomainEvent> {

    public InMemoryMessageConsumer(InMemoryMessageBroker messageBroker, ExternalReactor<ExternalDomainEvent> externalReactor) {
        super(externalReactor);
        messageBroker.register(this);
    }

    @Override
    public void subscribe() {
        // do nothing
    }

    @Subscribe
    protected void when(ExternalDomainEventDto domainEventDto) {
        // Payloads of any other type are ignored, so, for example, a DTO carrying a plain String
        // never reaches the reactor.
        if (domainEventDto.getPayload() instanceof ExternalDomainEvent e) {
            externalReactor.execute(e);
        }
    }

    @Override
    public void close() throws IOException {
        // do nothing
    }
}
