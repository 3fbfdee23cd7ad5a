package accessibility

/** An accessibility node's info, as the node provider hands it out. */
class NodeInfo
