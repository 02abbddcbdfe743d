package tw.zalvalin.ezddd.query;

import tw.zalvalin.ezddd.usecase.Input;
import tw.zalvalin.ezddd.usecase.Output;
import tw.zalvalin.ezddd.usecase.UseCase;

/**
 * A read-side use case, shaped like Command and told apart only by type.
 */
public interface Query<I extends Input, O extends Output> extends UseCase<I, O> {
}
