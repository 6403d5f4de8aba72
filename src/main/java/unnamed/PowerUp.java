package unnamed;

public final class PowerUp {
}
