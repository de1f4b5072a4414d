package top.theillusivec4.curios.api.type.inventory;

/**
 * Stand-in for Curios' ICurioStacksHandler: the slots of one slot type.
 */
public interface ICurioStacksHandler {

    IDynamicStackHandler getStacks();
}
