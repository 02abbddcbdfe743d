/*
 * Command-side use case marker: it narrows UseCase by name only and adds no methods of its own.
 */
package tw.zalvalin.ezddd.command;

import tw.zalvalin.ezddd.usecase.port.in.interactor.Input;
import tw.zalvalin.ezddd.usecase.port.in.interactor.Output;
import tw.zalvalin.ezddd.usecase.port.in.interactor.UseCase;

public interface Command<I extends Input, O extends Output> extends UseCase<I, O> {
}
