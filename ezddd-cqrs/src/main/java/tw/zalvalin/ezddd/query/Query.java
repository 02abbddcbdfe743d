/*
 * Query-side counterpart of Command: it narrows UseCase by name only and adds no methods.
 */
package tw.zalvalin.ezddd.query;

import tw.zalvalin.ezddd.usecase.port.in.interactor.Input;
import tw.zalvalin.ezddd.usecase.port.in.interactor.Output;
import tw.zalvalin.ezddd.usecase.port.in.interactor.UseCase;

public interface Query<I extends Input, O extends Output> extends UseCase<I, O> {
}
