/*
 * Has no members beyond a private constructor, so it cannot be instantiated elsewhere.
 */
package com.example.examplemod;

final class Config
{
    private Config() {}
}
