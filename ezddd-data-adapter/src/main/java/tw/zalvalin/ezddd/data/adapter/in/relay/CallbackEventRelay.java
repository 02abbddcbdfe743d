package tw.zalvalin.ezddd.data.adapter.in.relay;

import tw.zalvalin.ezddd.common.Converter;
import tw.zalvalin.ezddd.usecase.port.inout.messaging.MessageProducer;

/**
 * A relay fed by callbacks: each event it receives is converted and posted to the producer.
 */
public abstract class CallbackEventRelay<Event, Message, Producer extends MessageProducer<Message>> {
    protected final Producer eventProducer;
    protected final Converter<Event, Message> converter;

    protected CallbackEventRelay(Producer eventProducer, Converter<Event, Message> converter) {
        this.eventProducer = eventProducer;
        this.converter = converter;
    }
}
