/*
 * Registers the "app" route group with ARouter: loadInto maps the group name to its group class,
 * and ARouter resolves a path such as /app/cookbook through it by the path's first segment.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The app's root of routes, as ARouter's annotation processor writes it: group "app" is
 * loaded from ARouter$$Group$$app on its first use.
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("app", ARouter$$Group$$app.class);
  }
}
