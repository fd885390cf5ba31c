// Stand-in for Minecraft's ServerboundInteractPacket: the client clicked an entity (attack or interaction).
package net.minecraft.network.protocol.game;

public class ServerboundInteractPacket {
    private final int entityId;
    private final Action action;

    /**
     * Builds only attack or plain interaction; Minecraft also has interact-at-location, and its
     * interactions carry the hand used.
     */
    public ServerboundInteractPacket(int entityId, boolean attack) {
        this.entityId = entityId;
        this.action = attack ? new AttackAction() : new InteractionAction();
    }

    public int getEntityId() {
        return entityId;
    }

    public boolean isAttack() {
        return action instanceof AttackAction;
    }

    @Override
    public String toString() {
        return "ServerboundInteractPacket{entityId=" + entityId + ", " + action.getClass().getSimpleName() + "}";
    }

    public interface Action {
    }

    public static final class AttackAction implements Action {
    }

    public static final class InteractionAction implements Action {
    }
}
