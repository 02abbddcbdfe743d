/*
 * Narrows UseCase with the same bounds as Command, taking an Input and returning a CqrsOutput,
 * with no methods added.
 */
package tw.zalvalin.ezddd.cqrs.usecase.query;

import tw.zalvalin.ezddd.cqrs.usecase.CqrsOutput;
import tw.zalvalin.ezddd.usecase.port.in.interactor.Input;
import tw.zalvalin.ezddd.usecase.port.in.interactor.UseCase;

public interface Query<I extends Input, O extends CqrsOutput> extends UseCase<I, O> {
}
