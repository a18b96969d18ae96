/*
 * Marker interface; T names the presenter type paired with the view.
 */
package com.ralreza.prototype

interface BaseView<T>
