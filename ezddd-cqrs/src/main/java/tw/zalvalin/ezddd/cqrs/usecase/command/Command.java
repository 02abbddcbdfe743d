/*
 * Narrows UseCase so its output must be a CqrsOutput; it adds no methods of its own.
 */
package tw.zalvalin.ezddd.cqrs.usecase.command;

import tw.zalvalin.ezddd.cqrs.usecase.CqrsOutput;
import tw.zalvalin.ezddd.usecase.port.in.interactor.Input;
import tw.zalvalin.ezddd.usecase.port.in.interactor.UseCase;

public interface Command<I extends Input, O extends CqrsOutput>  extends UseCase<I, O> {    
}
