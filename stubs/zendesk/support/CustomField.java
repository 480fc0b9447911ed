package zendesk.support;

/** Stand-in for Zendesk Support's ticket custom field: a field id and its value. */
public class CustomField {

    private final Long id;
    private final Object value;

    public CustomField(Long id, Object value) {
        this.id = id;
        this.value = value;
    }
}
