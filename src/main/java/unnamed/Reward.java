package unnamed;

public final class Reward {
}
