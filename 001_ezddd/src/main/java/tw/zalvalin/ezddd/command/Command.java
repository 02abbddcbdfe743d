package tw.zalvalin.ezddd.command;

import tw.zalvalin.ezddd.usecase.Input;
import tw.zalvalin.ezddd.usecase.Output;
import tw.zalvalin.ezddd.usecase.UseCase;

/**
 * A command-side use case; it adds no members to UseCase.
 */
public interface Command<I extends Input, O extends Output> extends UseCase<I, O> {
}
