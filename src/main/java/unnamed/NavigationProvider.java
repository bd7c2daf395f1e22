/*
 * Navigator registered under the name "navigation". Both of its factory methods return a new
 * NavigationGraph bound to this navigator.
 */
package unnamed;

@NavigatorName("navigation")
public final class NavigationProvider extends BaseNavigator {
    @Override
    public final Destination createNavigator() {
        return new NavigationGraph(this);
    }

    @Override
    public final GraphDestination createGraphNavigator() {
        return new NavigationGraph(this);
    }

    public NavigationProvider(NavigatorRegistry navigatorProvider) {
        super(navigatorProvider);
    }
}
