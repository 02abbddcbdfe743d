/*
 * Command output that carries a string id; the setId override narrows its return type to
 * CqrsCommandOutput.
 */
package tw.zalvalin.ezddd.command;

import tw.zalvalin.ezddd.usecase.port.in.interactor.Output;

public interface CqrsCommandOutput extends Output {
    String getId();
    @Override
    CqrsCommandOutput setId(String id);
}
