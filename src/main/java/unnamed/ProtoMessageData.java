/*
 * Message with two int fields and one IntList field whose behaviour is reached through
 * dynamicMethod. Callers ask by number for a new instance, a builder, the field layout, the shared
 * default instance or a parser. The static block registers DEFAULT_INSTANCE under this class. This
 * works because the field's initializer runs first in textual order.
 */
package unnamed;

public final class ProtoMessageData extends GeneratedMessage<ProtoMessageData, ProtoMessageData.Builder> implements MessageContract {
    public static volatile MessageParser<ProtoMessageData> parser;
    public static final ProtoMessageData DEFAULT_INSTANCE = new ProtoMessageData();
    public int zzamm;
    public int zzaog;
    public IntList zzaod;

    public ProtoMessageData() {
        GeneratedMessage.ensureInitialized();
    }

    @Override
    public final Object dynamicMethod(int typeId, Object arg0, Object arg1) {
        // typeId goes through MethodSwitchMap.indices at typeId - 1, so 0 or a value past the
        // table throws ArrayIndexOutOfBoundsException. Any mapped value without a case throws
        // UnsupportedOperationException.
        switch (MethodSwitchMap.indices[typeId - 1]) {
            case 1:
                return new ProtoMessageData();
            case 2:
                return new Builder(null);
            case 3:
                // The strings repeat this class's field names in declaration order, with
                // ValueVerifier.get() placed after zzaog, so renaming a field means changing its
                // string here too.
                Object[] objects = new Object[]{"zzamm", "zzaog", ValueVerifier.get(), "zzaod"};
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                // Double-checked locking: the volatile field is copied into a local so that it is
                // read once outside the lock. It is rechecked inside the lock so that concurrent
                // first calls share one parser.
                MessageParser<ProtoMessageData> parser = ProtoMessageData.parser;
                if (parser == null) {
                    synchronized (ProtoMessageData.class) {
                        parser = ProtoMessageData.parser;
                        if (parser == null) {
                            parser = new GeneratedMessage.DefaultInstanceParser<>(DEFAULT_INSTANCE);
                            ProtoMessageData.parser = parser;
                        }
                    }
                }
                return parser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        GeneratedMessage.defaultInstanceMap.put(ProtoMessageData.class, DEFAULT_INSTANCE);
    }

    public static final class Builder extends GeneratedMessage.MessageBuilder<ProtoMessageData, Builder> implements MessageContract {
        public Builder(MethodSwitchMap ignored) {
            super(ProtoMessageData.DEFAULT_INSTANCE);
        }
    }
}
