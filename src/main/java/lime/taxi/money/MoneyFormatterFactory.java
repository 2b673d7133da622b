package lime.taxi.money;

/**
 * Makes the formatter a config asks for. No config (a district not loaded yet) gives plain numbers
 * with up to 2 decimals and no sign.
 */
public class MoneyFormatterFactory {

    private static final MoneyFormatterFactory instance = new MoneyFormatterFactory();

    public static MoneyFormatterFactory getInstance() {
        return instance;
    }

    public MoneyFormatter create(MoneyFormatConfig config) {
        if (config == null)
            return new MoneyFormatter(0, 2, null);
        return new MoneyFormatter(config.getDecimals(), config.getDecimals(), config.getCurrencySign());
    }
}
