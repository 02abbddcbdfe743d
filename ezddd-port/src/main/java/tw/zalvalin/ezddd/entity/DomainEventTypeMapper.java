package tw.zalvalin.ezddd.entity;

/**
 * Maps event classes to the type names stored with their data, and back.
 */
public interface DomainEventTypeMapper {
    String toMappingType(Class<?> eventClass);

    Class<? extends InternalDomainEvent> toClass(String mappingType);
}
