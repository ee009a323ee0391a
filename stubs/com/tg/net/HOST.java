package com.tg.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's network library (com.tg.net, not served): base URLs declared on a
 * Retrofit service interface, used by TGData.create when no ServerInfo was given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HOST {

    String preUrl();

    String releaseUrl();

    String testUrl();
}
